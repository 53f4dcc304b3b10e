package cn.dornedex.btwbc.bean;

/** An id and its display name, e.g. a tab whose id is the request type ("hot", "热门"). */
public class Bean {
    /**
     * Both fields are set only in the constructor; there are no setters.
     */
    private String id;
    private String name;

    public Bean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
