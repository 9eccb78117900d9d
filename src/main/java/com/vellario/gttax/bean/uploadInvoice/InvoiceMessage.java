/*
 * Carries one photographed invoice between Android components: a photo Uri, a photo type and its
 * id, buyer and seller names and taxpayer numbers, invoice code and number, issue date and amount.
 * It implements Parcelable: writeToParcel flattens the fields, and CREATOR rebuilds them through
 * the Parcel constructor, which must read them in exactly the same order. Every value besides the
 * Uri is a String with no checks.
 */
package com.vellario.gttax.bean.uploadInvoice;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述: 拍照图片模型上传信息类
 */
public class InvoiceMessage implements Parcelable {
    private Uri uri;//拍照路劲
    /**
     * photoType and kprq start as placeholder text rather than null, so code testing whether a
     * choice or date was made must compare against that text. The default is not reapplied when a
     * Parcel holds null for either field.
     */
    private String photoType = "请选择";//照片类型
    private String photoTypeId;//类型表示
    private String gmfmc;//购买方名称
    private String gmfnsrsbh;//购买方纳税人识别号
    private String xsfmc;//销售方名称
    private String xsfnsrsbh;//销售方纳税人识别号
    private String fpdm;//发票代码
    private String fphm;//发票号码
    private String kprq = "请选择";//开票日期
    private String money;//金额

    public InvoiceMessage() {
    }

    /**
     * Reads the Uri first with Uri's class loader, then the ten strings in the order writeToParcel
     * writes them. Adding, removing or reordering a field on only one side shifts every later
     * value into the wrong field.
     */
    protected InvoiceMessage(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        photoType = in.readString();
        photoTypeId = in.readString();
        gmfmc = in.readString();
        gmfnsrsbh = in.readString();
        xsfmc = in.readString();
        xsfnsrsbh = in.readString();
        fpdm = in.readString();
        fphm = in.readString();
        kprq = in.readString();
        money = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<InvoiceMessage> CREATOR = new Creator<InvoiceMessage>() {
        @Override
        public InvoiceMessage createFromParcel(Parcel in) {
            return new InvoiceMessage(in);
        }

        @Override
        public InvoiceMessage[] newArray(int size) {
            return new InvoiceMessage[size];
        }
    };

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getPhotoType() {
        return photoType;
    }

    public void setPhotoType(String photoType) {
        this.photoType = photoType;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPhotoTypeId() {
        return photoTypeId;
    }

    public void setPhotoTypeId(String photoTypeId) {
        this.photoTypeId = photoTypeId;
    }

    /**
     * Zero means the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.photoType);
        dest.writeString(this.photoTypeId);
        dest.writeString(this.gmfmc);
        dest.writeString(this.gmfnsrsbh);
        dest.writeString(this.xsfmc);
        dest.writeString(this.xsfnsrsbh);
        dest.writeString(this.fpdm);
        dest.writeString(this.fphm);
        dest.writeString(this.kprq);
        dest.writeString(this.money);
    }
}
