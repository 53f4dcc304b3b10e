package cn.dornedex.btwbc.bean;

/** Told the outcome of a payment. */
public interface IPayView {
    /**
     * One success and failure pair for each payment channel, Alipay and WeChat.
     */
    void alipaySuccess();

    void alipayFailed();

    void wxSuccess();

    void wxFailed();
}
