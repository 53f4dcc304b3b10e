package cn.dornedex.btwbc.bean;

/** One option of a picker: the id sent to the server and the name shown (1 "男", 2 "支付宝", …). */
public class ChoseBean {
    /**
     * Both fields are set only in the constructor; there are no setters.
     */
    private int id;
    private String name;

    public ChoseBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
