/*
 * Plain holder for the handle object carried by a VerivcodeRlt reply. Every field is public and
 * also has a getter and setter that read or write it directly, so both routes see the same value.
 * Numeric fields read zero and String fields read null until something sets them. No method checks
 * or converts a value.
 */
package com.pritevio.boysskinsforminecraft.api;

public class Handle {
      /**
       * A primitive long, so when never set it reads 0, which cannot be told apart from a real
       * zero.
       */
      public long setcount;
      public String sprkey;
    public String logolnk;
    public String pkgname;
    public String boysb1;
    public String boysi1;
    public String boysn1;
    public long sprcnt;
    public String promotion;
    public String newappmsg;
    /**
     * Boxed Boolean, unlike the primitive counters, so both of these can be null when never set,
     * and unboxing null into a boolean throws NullPointerException.
     */
    public Boolean isbnd;
    public Boolean noupdtreq;
    public long totalskins;
    /**
     * The only int among the numeric fields; setcount, sprcnt, totalskins and updatecatch are
     * long.
     */
    public int optionscount;
    public String sprtyp;
    public String errormsg;
    public long updatecatch;

    public long getSetcount() {
        return setcount;
    }

    public void setSetcount(long setcount) {
        this.setcount = setcount;
    }

     public String getLogolnk() {
         return logolnk;
     }

     public void setLogolnk(String logolnk) {
         this.logolnk = logolnk;
     }

     public String getPromotion() {
         return promotion;
     }

     public void setPromotion(String promotion) {
         this.promotion = promotion;
     }

     public String getNewappmsg() {
         return newappmsg;
     }

     public void setNewappmsg(String newappmsg) {
         this.newappmsg = newappmsg;
     }

     public String getPkgname() {
         return pkgname;
     }

     public void setPkgname(String pkgname) {
         this.pkgname = pkgname;
     }

     public long getTotalskins() {
         return totalskins;
     }

     public void setTotalskins(long totalskins) {
         this.totalskins = totalskins;
     }

     /**
      * Returns the boxed value, which may be null.
      */
     public Boolean getIsbnd() {
         return isbnd;
     }

     public void setIsbnd(Boolean isbnd) {
         this.isbnd = isbnd;
     }

     public String getSprkey() {
        return sprkey;
    }

    public void setSprkey(String sprkey) {
        this.sprkey = sprkey;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    /**
     * Returns the boxed value, which may be null.
     */
    public Boolean getNoupdtreq() {
        return noupdtreq;
    }

    public void setNoupdtreq(Boolean noupdtreq) {
        this.noupdtreq = noupdtreq;
    }



    public String getBoysn1() {
        return boysn1;
    }

    public void setBoysn1(String boysn1) {
        this.boysn1 = boysn1;
    }

    public String getBoysi1() {
        return boysi1;
    }

    public void setBoysi1(String boysi1) {
        this.boysi1 = boysi1;
    }

    public long getUpdatecatch() {
        return updatecatch;
    }

    public void setUpdatecatch(long updatecatch) {
        this.updatecatch = updatecatch;
    }

    public String getBoysb1() {
        return boysb1;
    }

    public void setBoysb1(String boysb1) {
        this.boysb1 = boysb1;
    }



    public String getSprtyp() {
        return sprtyp;
    }

    public void setSprtyp(String sprtyp) {
        this.sprtyp = sprtyp;
    }

    public int getOptionscount() {
        return optionscount;
    }

    public void setOptionscount(int optionscount) {
        this.optionscount = optionscount;
    }



    public long getSprcnt() {
        return sprcnt;
    }

    public void setSprcnt(long sprcnt) {
        this.sprcnt = sprcnt;
    }


}
