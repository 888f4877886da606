/*
 * Result contract for the web view test command: a single success event that carries whether the
 * user closed the dialog.
 */
package com.syvolor.paysdk.universal.command.testCommand.testInterface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;

public interface TestEventWebviewInterface extends IPublic {
    @CommandMeta(name = "succeed", label = "0")
    void onClose(@ParamDefault(value = "closeByUser") boolean closeByUser);
}
