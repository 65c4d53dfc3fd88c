package com.v.service.lib.pool.core;

import com.v.service.lib.pool.interfaces.IPoolParameter;

/**
 * Base of pool parameters. It keeps Object's identity equality, so each parameter instance keys
 * its own executor in ThreadPoolManager.
 */
public abstract class AbstractPoolParameter implements IPoolParameter {
}
