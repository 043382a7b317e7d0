/*
 * JPA entity holding a database version number beside a Long id whose getter is marked as the id
 * and as a generated UID. The class is serializable, and second-level caching is enabled for it.
 */
package net.sf.elvono.crud.storage;

import java.io.Serializable;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;

import net.sf.elvono.crud.annotations.interceptors.GeneratedUID;
import net.sourceforge.valvovio.annotations.Order;

/**
 * Entity holding the database version.
 *
 *
 */
@Entity
@Cacheable(true)
public class DbVersion implements Serializable {

    static final long serialVersionUID = 1;
    private Long id;
    private Integer version;

    @Order(40)
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer databaseVersion) {
        this.version = databaseVersion;
    }

    /**
     * Because the id annotation sits on the getter, JPA maps both fields through their getters and
     * setters rather than directly.
     */
    @Order(10)
    @Id
    @GeneratedUID
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
