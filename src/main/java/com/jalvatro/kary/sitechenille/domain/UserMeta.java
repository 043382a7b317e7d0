/*
 * Maps one row of mod17_usermeta as a JPA entity with property access: the annotations sit on the
 * getters, so each value's column is read from there and the fields carry no mapping.
 */
package com.jalvatro.kary.sitechenille.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A key/value setting of an account (WordPress usermeta table, prefix mod17_). The id is given by
 * the database on insert.
 */
@Entity
@Table(name = "mod17_usermeta")
public class UserMeta implements Serializable {

	static final long serialVersionUID = 1L;

	private Long id;

	private Users user;

	private String key;

	private String value;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "umeta_id")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Each meta points to one Users row through the user_id join column; LAZY means the Users is
	 * fetched only when it is first needed, not together with the meta.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "user_id")
	public Users getUser() {
		return user;
	}

	public void setUser(Users user) {
		this.user = user;
	}

	@Column(name = "meta_key", length = 255)
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Column(name = "meta_value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
