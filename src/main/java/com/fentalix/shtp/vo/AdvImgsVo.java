/*
 * Holds a list of image records, each with two images, their type strings and URL strings, plus an
 * id and a phone type. All fields are set and read through plain getters and setters, and the
 * outer object adds this list to whatever BaseVo carries.
 */
package com.fentalix.shtp.vo;

import java.util.List;

public class AdvImgsVo extends BaseVo {

  /**
   * Null until setData is called; the getter returns the same list reference that was set, so both
   * holders see any change to it.
   */
  private List<ImgBean> data;

  public List<ImgBean> getData() {
    return data;
  }

  public void setData(List<ImgBean> data) {
    this.data = data;
  }

  /**
   * ImgBean is a non-static inner class, so creating one directly needs an enclosing AdvImgsVo
   * instance, as in outer.new ImgBean().
   */
  public class ImgBean {

    private String id;
    private String imgtype1;
    private String imgtype2;
    private String img1;
    private String img2;
    private String img1url;
    private String img2url;
    private String phoneType;

    public String getId() {
      return id;
    }

    public String getImg1() {
      return img1;
    }

    public String getImg1url() {
      return img1url;
    }

    public String getImg2() {
      return img2;
    }

    public String getImg2url() {
      return img2url;
    }

    public String getImgtype1() {
      return imgtype1;
    }

    public String getImgtype2() {
      return imgtype2;
    }

    public String getPhoneType() {
      return phoneType;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setImg1(String img1) {
      this.img1 = img1;
    }

    public void setImg1url(String img1url) {
      this.img1url = img1url;
    }

    public void setImg2(String img2) {
      this.img2 = img2;
    }

    public void setImg2url(String img2url) {
      this.img2url = img2url;
    }

    public void setImgtype1(String imgtype1) {
      this.imgtype1 = imgtype1;
    }

    public void setImgtype2(String imgtype2) {
      this.imgtype2 = imgtype2;
    }

    public void setPhoneType(String phoneType) {
      this.phoneType = phoneType;
    }
  }
}
