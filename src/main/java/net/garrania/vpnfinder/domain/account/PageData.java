/*
 * Carries one page's data. Each constructor sets the title and at most one of message or first
 * captcha, while the second captcha and extras come only from setters and stay null until then.
 */
package net.garrania.vpnfinder.domain.account;

import java.util.Map;

/**
 * What a provider's create page shows: its title, an optional message, the captcha image(s) and
 * extras such as the captcha operator.
 */
public class PageData {

    private String title;
    private String message;
    private byte[] captcha;
    private byte[] secondCaptcha;
    private Map<String, String> extras;

    public PageData(String title) {
        this.title = title;
    }

    public PageData(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Message has no setter, so a page built with a captcha never has one.
     */
    public PageData(String title, byte[] captcha) {
        this.title = title;
        this.captcha = captcha;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show here.
     */
    public byte[] getCaptcha() {
        return captcha;
    }

    public void setCaptcha(byte[] captcha) {
        this.captcha = captcha;
    }

    public byte[] getSecondCaptcha() {
        return secondCaptcha;
    }

    public void setSecondCaptcha(byte[] secondCaptcha) {
        this.secondCaptcha = secondCaptcha;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
