package net.garrania.vpnfinder.domain.account;

/**
 * What the form sends to a provider: username, password and, when the page has one, the captcha.
 */
public class CreateAccountDto {

    private String username;
    private String password;
    private String captcha;

    public CreateAccountDto(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
