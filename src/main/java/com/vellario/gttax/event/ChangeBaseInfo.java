/*
 * Event object holding a single UploadInvoiceMessage, set once in the constructor and read back
 * through its getter; it has no setter.
 */
package com.vellario.gttax.event;

import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;

public class ChangeBaseInfo {

    private UploadInvoiceMessage uploadInvoiceMessage;

    public ChangeBaseInfo(UploadInvoiceMessage uploadInvoiceMessage) {
        this.uploadInvoiceMessage = uploadInvoiceMessage;
    }

    public UploadInvoiceMessage getUploadInvoiceMessage() {
        return uploadInvoiceMessage;
    }
}
