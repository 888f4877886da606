/*
 * Handles a mission status report. It reads the mission name from parameter 0 and a numeric status
 * from parameter 1, and for status 6 it also reads a fail reason from parameter 2. For statuses 4,
 * 5 and 6 it calls the matching TrackingHelper method and sends an analytics event carrying the
 * name and reason. Any other status is only logged. Failures inside the body are caught and logged
 * rather than passed to the caller.
 */
package com.syvolor.paysdk.command;

import android.text.TextUtils;

import com.lanvevex.common.util.LogUtil;
import com.lanvevex.paysdk.command.InvokeParam;
import com.syvolor.analyze.AnalyticsReporter;
import com.syvolor.analytics.TrackingHelper;

import java.util.HashMap;
import java.util.Map;

public class CmdonMission extends IComandImpl {
    /**
     * A static log prefix shared by every instance; doInvoke assigns it at the start of each call
     * before any log line uses it.
     */
    static String Tag;
    @Override

    public void doInvoke(InvokeParam param) {
        Tag = "CmdonMission" ;
        LogUtil.d( Tag + "-invoke1");

        // Without a context there is nothing to report against, so the call returns before any
        // parameter is read.
        if(param.getContext() == null){
            return ;
        }
        LogUtil.d( Tag + "-invoke2");

        try {
            int status ;
            String failReason = null ;
            String missionName ;

            missionName = (String) param.getParam( 0 )  ;
            // An empty name is only logged; processing goes on, and the event is still sent with
            // the empty or null name.
            if( TextUtils.isEmpty( missionName ) )
                LogUtil.e( Tag + "-invokeZ-missionName-isnull");

            // A missing or non-Integer status fails the unboxing here, and the outer catch logs it
            // and ends the call.
            status = (Integer) param.getParam( 1 )  ;

            // a fail reason is only passed along with status 6
            try {
                // The inner try keeps a bad third parameter from aborting the call; failReason
                // then stays null, so status 6 is dropped in the switch below.
                if( status == 6 )
                    failReason = (String) param.getParam( 2 ) ;
            } catch (Exception e1) {
                LogUtil.e( (Tag + "-invokeZ-failReason-err:" + e1.toString()));
            }
            // Both keys are always put, so events for statuses 4 and 5 carry failReason as null.
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("missionName", missionName);
            values.put("failReason", failReason);


            try{
                switch ( status ){
                    case 4 :
                        TrackingHelper.onMissionBegin();
                        AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_onMissionBegin", values);
                        break;
                    case 5 :
                        TrackingHelper.onMissionCompleted();
                        AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_onMissionCompleted", values);
                        break;
                    case 6 :
                        // Status 6 without a reason is logged and skipped, so neither
                        // TrackingHelper nor the analytics event records the failure.
                        if( TextUtils.isEmpty( failReason )){
                            LogUtil.e( Tag + "-invokeZ-status-failReason is null" );
                            break;
                        }
                        TrackingHelper.onMissionFailed();
                        AnalyticsReporter.getInstance().reportEvent(param.getContext(), "SDK_onMissionFailed", values);
                        break;
                    default :
                        LogUtil.e( Tag + "-invokeZ-status-err:" + status  );
                }
            }catch (Exception e){
                LogUtil.d(Tag + "-invokeZ-e1:" + e.toString());
            }

            // This runs whether or not an event was sent, so the log alone does not show that a
            // report happened.
            LogUtil.d( "status:"+ status + "-missionName:"+ missionName + "-reason");

        }catch (Exception e){
            LogUtil.d(Tag + "-invokeZ-e2:" + e.toString());
        }

    }

    @Override
    public Object returnValue(String command, Object... params) {
        return null;
    }

    @Override
    protected boolean isParamCorrect(InvokeParam param) {
        return true;
    }

}
