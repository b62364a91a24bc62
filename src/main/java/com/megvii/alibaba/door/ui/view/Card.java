/*
 * Holds what one card should display: a message, an optional photo as a bitmap or drawable
 * resource id, an optional prompt line, a colour type and a size. The two message-and-type
 * constructors give a NORMAL card unless a size is passed. The bitmap and resource constructors
 * always give a LARGE PROMPT card. Size has no setter, so it stays as chosen at construction,
 * while the other fields can be changed afterwards.
 */
package com.megvii.alibaba.door.ui.view;

import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

public class Card {

    public enum Type {
        PROMPT, ERROR, YELLOW
    }

    public enum Size {
        NORMAL, LARGE
    }


    private String message;
    private Bitmap bitmap;
    /**
     * A value of 0 means no resource; CardView then uses the bitmap or a default photo instead.
     */
    private int resourceId;
    /**
     * Optional second line for a normal card; CardView hides that line when this is null or empty.
     */
    private String prompt;
    private Type type;
    private Size size;


    public Card(String message, Type type) {
        this.message = message;
        this.type = type;
        this.size = Size.NORMAL;
    }

    public Card(String message, Type type, Size size) {
        this.message = message;
        this.type = type;
        this.size = size;
    }

    /**
     * The bitmap may be null, in which case CardView tries resourceId and then falls back to its
     * default photo.
     */
    public Card(String message, @Nullable Bitmap bitmap) {
        this.message = message;
        this.type = Type.PROMPT;
        this.bitmap = bitmap;
        this.size = Size.LARGE;
    }

    public Card(String message, @DrawableRes int resourceId) {
        this.message = message;
        this.type = Type.PROMPT;
        this.resourceId = resourceId;
        this.size = Size.LARGE;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }


    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Size getSize() {
        return size;
    }

    /**
     * Gives a key built from size and type. For example, new Card("x", Type.YELLOW) gives
     * "yellow", and any LARGE card gives "large" whatever its type. A NORMAL card with a null
     * type, or a card with a null size, falls through to "".
     */
    @Override
    public String toString() {
        if(size == Size.NORMAL) {
            if (type == Type.PROMPT) {
                return "prompt";
            } else if (type == Type.ERROR) {
                return "error";
            } else if (type == Type.YELLOW) {
                return "yellow";
            }
        }else if(size == Size.LARGE){
            return "large";
        }

        return "";
    }
}
