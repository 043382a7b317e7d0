/*
 * Mutable base for one locale's entry, whose subclasses supply only getLocale. Setters return the
 * entry, so an entry can be created and decorated in one chained expression. The disabled and
 * hover images fall back to the main image when unset. Text is passed through MessageFormat only
 * when arguments are given.
 */
package net.sf.elvono.laf.lang;

import java.text.MessageFormat;
import java.util.Locale;

public abstract class LangageImpl implements Langage {
    private String text;

    private String toolTip;

    private String image;
    private int imageWidth;
    private int imageHeight;

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }


    /**
     * Only a non-null, non-empty path counts; a width and height without a path still give false.
     */
    public boolean hasImage(){
        if (image != null && image.length() > 0) {
            return true;
        }
        return false;
    }

    private String disabledImage;

    /**
     * A null value falls back to the main image, so setting only the image covers the disabled
     * state as well; an empty string is returned as is.
     */
    public String getDisabledImage() {
        if (disabledImage == null){
            return image;
        }
        return disabledImage;
    }
    public Langage setDisabledImage(String disabledImage) {
        this.disabledImage = disabledImage;
        return this;
    }

    public String getImage() {
        return image;
    }

    public Langage setImage(String image) {
        this.image = image;
        return this;
    }
    public Langage setImage(String image,int width, int height) {
        this.image = image;
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }
    public Langage setImage(String image,String disabledImage) {
        setImage(image);
        setDisabledImage(disabledImage);
        return this;
    }
    public Langage setImage(String image,String disabledImage,int width, int height) {
        setImage(image);
        setDisabledImage(disabledImage);
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }
    public Langage setImage(String image,String disabledImage, String overImage) {
        setImage(image);
        setDisabledImage(disabledImage);
        setOverImage(overImage);
        return this;
    }
    /**
     * Sets all three image variants and one shared size; width and height apply to every variant.
     */
    public Langage setImage(String image,String disabledImage, String overImage,int width, int height) {
        setImage(image);
        setDisabledImage(disabledImage);
        setOverImage(overImage);
        this.imageWidth = width;
        this.imageHeight = height;
        return this;
    }

    private String overImage;
    public String getOverImage() {
        if (overImage == null){
            return image;
        }
        return overImage;
    }
    public Langage setOverImage(String overImage) {
        this.overImage = overImage;
        return this;
    }


    private Character accessKey;

    /**
     * The access key and tooltip stay null here and in the two-argument constructor.
     */
    public LangageImpl(String text)  {
        setText(text);
    }

    public LangageImpl(String text, String toolTip)  {
        setText(text);

        setToolTip(toolTip);

    }
    /**
     * Only this constructor runs the check: "l'image {0}" prints the warning, while "l''image {0}"
     * and "l'image" without a brace do not.
     */
    public LangageImpl(String text, Character accessKey, String toolTip)  {
        // MessageFormat treats a single quote as an escape when placeholders are present
        if (text != null && text.indexOf("{")!= -1 && text.indexOf("''") == -1 && text.indexOf("'")!= -1){
            System.err.println("Be carreful: ' is a special char and has to be replaced by '' when {} is used ");
        }
        setText(text);

        setAccessKey(accessKey);

        setToolTip(toolTip);

    }

    /**
     * Leaves the text null until setText is called.
     */
    public LangageImpl() {
    }

    public abstract Locale getLocale();


    /**
     * Raw text is returned when there are no arguments, so "d''écrire" keeps both quotes; with
     * arguments, MessageFormat reduces them to one.
     */
    public String getText(Object... arguments) {
        if (arguments == null || arguments.length == 0){
            return text;
        }
        return MessageFormat.format(text, arguments);
    }


    public void setText(String text) {
        this.text = text;
    }

    public String getToolTip() {
        return toolTip;
    }
    public Langage setToolTip(String toolTip) {

        this.toolTip = toolTip;
        return this;
    }


    public Character getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(Character accessKey) {
        this.accessKey = accessKey;
    }





}
