package br.com.galrodex.timwidget.timmusic.model;

import android.support.annotation.Nullable;

import java.util.Date;

/**
 * Notícia de um dos feeds (esportes ou geral): título, categoria, link, imagem e horário de
 * publicação. The gender tells which feed it came from.
 */
public class Article {

    private final NewsGender gender;

    private String message, category, url;

    @Nullable
    private ArticleImage image;

    /**
     * Null when the feed entry had no date and time, or they did not parse.
     */
    @Nullable
    private Date releaseTime;

    public Article(NewsGender gender) {
        this.gender = gender;
    }

    public NewsGender getGender() {
        return gender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Null when the feed entry had no image.
     */
    @Nullable
    public ArticleImage getImage() {
        return image;
    }

    public void setImage(@Nullable ArticleImage image) {
        this.image = image;
    }

    @Nullable
    public Date getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(@Nullable Date releaseTime) {
        this.releaseTime = releaseTime;
    }
}
