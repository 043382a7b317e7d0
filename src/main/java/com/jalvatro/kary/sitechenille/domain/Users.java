package com.jalvatro.kary.sitechenille.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An account of the site (WordPress users table, prefix mod17_). Only the columns the batches
 * read are mapped.
 */
@Entity
@Table(name = "mod17_users")
public class Users implements Serializable {

	static final long serialVersionUID = 1L;

	private Long id;

	private String email;

	@Id
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Column(name = "user_email", length = 100)
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
