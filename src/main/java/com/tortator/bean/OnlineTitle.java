/*
 * Represents one title node inside a section, with its own id, a display name, the id of its
 * parent and a list of OnlineSubTitle children.
 */
package com.tortator.bean;

import java.io.Serializable;
import java.util.List;

public class OnlineTitle implements Serializable
{
    private String id;
    private String name;
    /**
     * parentId is a plain string; nothing here checks that it matches the id of the OnlineSection
     * whose list holds this title.
     */
    private String parentId;
    private List<OnlineSubTitle> subTitles;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSubTitles(List<OnlineSubTitle> subTitles)
    {
        this.subTitles = subTitles;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public List<OnlineSubTitle> getSubTitles()
    {
        return subTitles;
    }

    public String getParentId()
    {
        return parentId;
    }

    public void setParentId(String parentId)
    {
        this.parentId = parentId;
    }
}
