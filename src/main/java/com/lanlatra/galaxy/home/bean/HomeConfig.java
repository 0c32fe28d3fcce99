/*
 * Mutable record of a name, contact details, a remark and four integer counters. It is exposed
 * only through plain getters and setters with no checks or derived values, so every value read
 * back is exactly the last one written.
 */
package com.lanlatra.galaxy.home.bean;

public class HomeConfig {
    /**
     * String fields stay null until set, and the setters also accept null.
     */
    private String name;
    private String address;
    private String phone;
    private String email;
    private String remark;

    /**
     * Int fields start at 0, and the setters store any value unchanged, negative ones included.
     */
    private int level;
    private int score;
    private int count;
    private int rank;


    // *********************
    // getters and setters
    // *********************
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
