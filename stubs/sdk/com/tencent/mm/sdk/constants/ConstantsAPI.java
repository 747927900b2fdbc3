/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.constants): the kinds of WeChat answers.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    /** The answer to a WeChat Pay request (PayReq). */
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
