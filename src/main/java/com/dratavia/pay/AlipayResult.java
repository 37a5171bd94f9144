package com.dratavia.pay;

import java.util.Map;

/**
 * The map PayTask.payV2 returns, read by its keys resultStatus and memo.
 */
public class AlipayResult {
    private final String resultStatus;
    private final String memo;

    public AlipayResult(Map<String, String> rawResult) {
        this.resultStatus = rawResult.get("resultStatus");
        this.memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * Alipay's memo, the text that goes with the status.
     */
    public String getMessage() {
        return memo;
    }
}
