/*
 * Plain mutable record of one batch entry with a name, email, period and status, all strings that
 * default to null. It is Serializable, so it can be put in an Intent extra or a Bundle.
 */
package com.garlavio.v2.model;

import java.io.Serializable;

public class BatchesWrapper implements Serializable {
    private static final long serialVersionUID = 84410396721L;

    private String name;
    private String email;
    private String period;
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
