package com.caltelio.live.model;

/**
 * Width and height of a renderer's compute output texture, each at least one texel.
 */
public class TextureSizeBean {
    private final int textureWidth;
    private final int textureHeight;

    public TextureSizeBean(int textureWidth, int textureHeight) {
        this.textureWidth = Math.max(1, textureWidth);
        this.textureHeight = Math.max(1, textureHeight);
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }
}
