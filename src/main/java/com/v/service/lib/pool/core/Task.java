/*
 * Base for pool tasks holding a name and the IPoolParameter that selects the pool, which starts as
 * the shared DefaultPoolParameter.
 */
package com.v.service.lib.pool.core;

import com.v.service.lib.pool.interfaces.IPoolParameter;

public abstract class Task {

    protected String taskName;
    protected IPoolParameter poolParameter = DefaultPoolParameter.getInstance();

    protected IPoolParameter getPoolParameter() {
        return poolParameter;
    }

    protected String getTaskName() {
        return taskName;
    }

    protected void setPoolParameter(IPoolParameter poolParameter) {
        // Passing null keeps the current parameter.
        if (poolParameter != null) {
            this.poolParameter = poolParameter;
        }
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

}
