package cn.dornedex.btwbc.bean;

/** One day of the sign-in week: sign 0 = not signed, and the day's label. */
public class IntegralSignBean {
    private int sign;
    /**
     * The name follows the server's field, but it holds the day's label shown in the week.
     */
    private String login_time;

    public IntegralSignBean(int sign, String login_time) {
        this.sign = sign;
        this.login_time = login_time;
    }

    public int getSign() {
        return sign;
    }

    public String getLogin_time() {
        return login_time;
    }
}
