/*
 * Holds the single result field of a device reply and reads it two ways: as a success flag or as a
 * number.
 */
package com.talletia.android.wifimonitor.datamng.data;

/**
 * Reply to every goformId request: "success"/"failure", or a numeric code for LOGIN.
 */
public class CommonResult {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isSuccess() {
        // Exact, case-sensitive match, so "Success", "failure" and null all give false.
        return "success".equals(result);
    }

    /**
     * A missing or non-numeric result gives -1, which matches no result code.
     */
    public int getIntValue() {
        try {
            // Example: "3" gives 3.
            return Integer.parseInt(result);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
