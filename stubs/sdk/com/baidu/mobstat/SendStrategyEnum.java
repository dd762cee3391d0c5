// Stand-in for the Baidu statistics SDK, which no registry serves.
package com.baidu.mobstat;

/**
 * Only APP_START is defined here; Baidu's enum has more strategies.
 */
public enum SendStrategyEnum {
    APP_START
}
