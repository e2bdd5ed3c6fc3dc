/*
 * Holds one background category as flat properties with getters and setters, kept through
 * shrinking by @Keep and serializable for Java serialization. Almost all string fields start as
 * empty strings, so their getters return "" rather than null until a setter stores something else.
 * The long fields start at 0, except opacity, which starts at 100. The members only store and
 * return values, with no checks on anything set.
 */
package com.belbetec.valentine.photoeditor.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class CategoryBackground implements Serializable {
    /**
     * This and every other string field except cat_name default to "".
     */
    private String ar = "";
    /**
     * Has no initializer, so unlike the other strings it stays null until setCat_name is called.
     */
    private String cat_name;
    /**
     * Defaults to 0 when never set.
     */
    private long count;
    private String da = "";
    private String de = "";
    private String el = "";
    private String en = "";
    private String es = "";
    private String fa = "";
    private String fr = "";
    /**
     * A primitive long that defaults to 0.
     */
    private long h;
    private String hi = "";
    private String id = "";
    private String in = "";
    private String it = "";
    private String iw = "";
    private String ja = "";
    private String ko = "";
    private String ms = "";
    private String nl = "";
    /**
     * The only long field with a non-zero default: it reads 100 until setOpacity changes it.
     */
    private long opacity = 100;
    /**
     * Defaults to 0, so entries never given an order all share that value.
     */
    private long order;
    private String pl = "";
    private String pt = "";
    private String ro = "";
    private String ru = "";
    private String sk = "";
    private String sv = "";
    private String th = "";
    private String tr = "";
    /**
     * A primitive long that defaults to 0, like h.
     */
    private long w;
    private String zh = "";

    public String getAr() {
        return this.ar;
    }

    /**
     * Can return null, unlike the other string getters in this class.
     */
    public String getCat_name() {
        return this.cat_name;
    }

    public long getCount() {
        return this.count;
    }

    public String getDa() {
        return this.da;
    }

    public String getDe() {
        return this.de;
    }

    public String getEl() {
        return this.el;
    }

    public String getEn() {
        return this.en;
    }

    public String getEs() {
        return this.es;
    }

    public String getFa() {
        return this.fa;
    }

    public String getFr() {
        return this.fr;
    }

    public long getH() {
        return this.h;
    }

    public String getHi() {
        return this.hi;
    }

    public String getId() {
        return this.id;
    }

    public String getIn() {
        return this.in;
    }

    public String getIt() {
        return this.it;
    }

    public String getIw() {
        return this.iw;
    }

    public String getJa() {
        return this.ja;
    }

    public String getKo() {
        return this.ko;
    }

    public String getMs() {
        return this.ms;
    }

    public String getNl() {
        return this.nl;
    }

    /**
     * Returns 100 unless a different value has been set.
     */
    public long getOpacity() {
        return this.opacity;
    }

    public long getOrder() {
        return this.order;
    }

    public String getPl() {
        return this.pl;
    }

    public String getPt() {
        return this.pt;
    }

    public String getRo() {
        return this.ro;
    }

    public String getRu() {
        return this.ru;
    }

    public String getSk() {
        return this.sk;
    }

    public String getSv() {
        return this.sv;
    }

    public String getTh() {
        return this.th;
    }

    public String getTr() {
        return this.tr;
    }

    public long getW() {
        return this.w;
    }

    public String getZh() {
        return this.zh;
    }

    /**
     * The string setters accept null, so after a null is set the "" default no longer holds for
     * that field.
     */
    public void setAr(String ar) {
        this.ar = ar;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setDa(String da) {
        this.da = da;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public void setEl(String el) {
        this.el = el;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setFa(String fa) {
        this.fa = fa;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public void setH(long h) {
        this.h = h;
    }

    public void setHi(String hi) {
        this.hi = hi;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIn(String in) {
        this.in = in;
    }

    public void setIt(String it) {
        this.it = it;
    }

    public void setIw(String iw) {
        this.iw = iw;
    }

    public void setJa(String ja) {
        this.ja = ja;
    }

    public void setKo(String ko) {
        this.ko = ko;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public void setNl(String nl) {
        this.nl = nl;
    }

    public void setOpacity(long opacity) {
        this.opacity = opacity;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public void setRo(String ro) {
        this.ro = ro;
    }

    public void setRu(String ru) {
        this.ru = ru;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public void setSv(String sv) {
        this.sv = sv;
    }

    public void setTh(String th) {
        this.th = th;
    }

    public void setTr(String tr) {
        this.tr = tr;
    }

    public void setW(long w) {
        this.w = w;
    }

    /**
     * Like the other setters, this stores the value as given, and a null replaces the "" default.
     */
    public void setZh(String zh) {
        this.zh = zh;
    }
}
