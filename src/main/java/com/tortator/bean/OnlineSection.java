/*
 * Holds a section id and name together with its list of OnlineTitle children, forming the top
 * level of a section, title and subtitle tree. All three fields start null, and the list is kept
 * by reference.
 */
package com.tortator.bean;

import java.io.Serializable;
import java.util.List;

public class OnlineSection implements Serializable
{
    private String id;
    private String section;
    private List<OnlineTitle> titles;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setSection(String section)
    {
        this.section = section;
    }

    public void setTitles(List<OnlineTitle> titles)
    {
        this.titles = titles;
    }

    public String getId()
    {
        return id;
    }

    public String getSection()
    {
        return section;
    }

    public List<OnlineTitle> getTitles()
    {
        return titles;
    }
}
