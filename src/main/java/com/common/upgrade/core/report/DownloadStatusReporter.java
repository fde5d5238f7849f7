/*
 * Logs download start and finish events through the shared UpgradeLogger, tagging each event with
 * the product id set beforehand.
 */
package com.common.upgrade.core.report;

import com.common.upgrade.utils.UpgradeLogger;

/**
 * Records the self-upgrade downloads of a product.
 */
public class DownloadStatusReporter {
    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void reportDownload(boolean started, String id, String url, String version) {
        // A product id that was never set prints as null; the message gives the product, id,
        // version, then the state and the url.
        UpgradeLogger.getInstance().info("DownloadStatusReporter", productId + " download " + id + " " + version
                + (started ? " started: " : " finished: ") + url);
    }
}
