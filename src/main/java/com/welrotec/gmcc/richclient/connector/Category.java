/*
 * Holds one category as four string fields that Gson fills from the JSON keys named in
 * @SerializedName. The no-argument constructor lets Gson create an instance before setting the
 * fields. The other two constructors build one in code and leave any field they omit null. There
 * are no setters, only getters.
 */
package com.welrotec.gmcc.richclient.connector;

import com.google.gson.annotations.SerializedName;

public class Category {
    
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;
    
    /**
     * The ranking is kept as a string exactly as received; callers must convert it before
     * comparing numerically.
     */
    @SerializedName("ranking")
    private String ranking;
    
    @SerializedName("ref")
    private String ref;
    
    public Category()
    {
        
    }
    
    public Category(String id, String name)
    {
        this.id = id;
        this.name = name;
    }
    
    public Category(String id, String name, String ranking, String ref)
    {
        this.id = id;
        this.name = name;
        this.ranking = ranking;
        this.ref = ref;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRanking() {
        return ranking;
    }

    public String getRef() {
        return ref;
    }

}
