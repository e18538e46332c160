/*
 * Holds one row as a plain bean with an id, a type string and two referenced resource ids. check
 * accepts the row only when all four fields are set.
 */
package com.renbelio.adminconsole;

/**
 * A row of resources_type.
 */
public class Resource {
	private int id;
	private String type;
	private int resource_id_one;
	private int resource_id_two;

	/**
	 * Ids must be positive and type must be non-empty. A freshly constructed object fails, because
	 * its ints start at 0 and type is null.
	 */
	public boolean check() {
		return id > 0 && type != null && !type.isEmpty() && resource_id_one > 0 && resource_id_two > 0;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getResource_id_one() {
		return resource_id_one;
	}

	public void setResource_id_one(int resource_id_one) {
		this.resource_id_one = resource_id_one;
	}

	public int getResource_id_two() {
		return resource_id_two;
	}

	public void setResource_id_two(int resource_id_two) {
		this.resource_id_two = resource_id_two;
	}
}
