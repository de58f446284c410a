package cn.draridex.demo.po;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** An entity as an application maps one; its table is made by the test that uses it. */
@Entity
@Table(name = "DEMO_ITEM")
public class DemoItem {

	@Id
	private Long id;

	private String batch;

	private String name;

	private Integer amount;

	private String note;

	public DemoItem() {
	}

	public DemoItem(Long id, String batch, String name, Integer amount, String note) {
		this.id = id;
		this.batch = batch;
		this.name = name;
		this.amount = amount;
		this.note = note;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Integer getAmount() {
		return amount;
	}
}
