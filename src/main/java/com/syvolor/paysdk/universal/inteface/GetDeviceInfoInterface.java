/*
 * Result contract for a device status query covering battery, CPU and memory readings, with a
 * second success form that also carries GPU figures. Failure gives an optional message and a
 * @Sensitive exception.
 */
package com.syvolor.paysdk.universal.inteface;

import com.lanvevex.common.IPublic;
import com.syvolor.paysdk.universal.annotation.CommandMeta;
import com.syvolor.paysdk.universal.annotation.ParamDefault;
import com.syvolor.paysdk.universal.annotation.Sensitive;
import com.syvolor.paysdk.universal.annotation.Optional;

public interface GetDeviceInfoInterface extends IPublic {

    /**
     * Failure takes no code, only the optional message and the exception.
     */
    @CommandMeta(name = "failed", label = "1")
    void failed(@Optional String errorMsg, @Sensitive Exception e);

    /**
     * Both success methods share the name "succeed" and label "0". This form has twelve
     * parameters, with the active core count last, in twelfth position.
     */
    @CommandMeta(name = "succeed", label = "0")
    void succeedData(@Optional String accountId, @ParamDefault(value = "battery_remain") double battery_remain, @ParamDefault(value = "battery_temperature") double battery_temperature, @ParamDefault(value = "battery_state") String battery_state, @ParamDefault(value = "cpu_usage_total") double cpu_usage_total, @ParamDefault(value = "cpu_usage_app") double cpu_usage_app, @ParamDefault(value = "memory_total_physical") double memory_total_physical, @ParamDefault(value = "memory_used_total") double memory_used_total, @ParamDefault(value = "memory_free_cpu") double memory_free_cpu, @ParamDefault(value = "memory_used_app") double memory_used_app, @ParamDefault(value = "memory_used_uss") double memory_used_uss, @ParamDefault(value = "cpu_cores_active") int cpu_cores_active);

    /**
     * Adds gpu_current_frequency, gpu_max_frequency and gpu_utilization just before
     * cpu_cores_active, which moves from twelfth to fifteenth position. Every other parameter
     * keeps its place and name, and the optional accountId stays first.
     */
    @CommandMeta(name = "succeed", label = "0")
    void succeedDataWithGpu(@Optional String accountId, @ParamDefault(value = "battery_remain") double battery_remain, @ParamDefault(value = "battery_temperature") double battery_temperature, @ParamDefault(value = "battery_state") String battery_state, @ParamDefault(value = "cpu_usage_total") double cpu_usage_total, @ParamDefault(value = "cpu_usage_app") double cpu_usage_app, @ParamDefault(value = "memory_total_physical") double memory_total_physical, @ParamDefault(value = "memory_used_total") double memory_used_total, @ParamDefault(value = "memory_free_cpu") double memory_free_cpu, @ParamDefault(value = "memory_used_app") double memory_used_app, @ParamDefault(value = "memory_used_uss") double memory_used_uss, @ParamDefault(value = "gpu_current_frequency") double gpu_current_frequency, @ParamDefault(value = "gpu_max_frequency") double gpu_max_frequency, @ParamDefault(value = "gpu_utilization") double gpu_utilization, @ParamDefault(value = "cpu_cores_active") int cpu_cores_active);
}
