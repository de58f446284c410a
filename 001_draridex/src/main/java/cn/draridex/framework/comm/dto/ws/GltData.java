/*
 * A GtData that also carries a row list. The list is created on first addData, and addData(List)
 * appends so merged rows follow the existing ones. setName does not call the superclass setter; it
 * writes the value as the "name" param.
 */
package cn.draridex.framework.comm.dto.ws;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据对象
 * 
 * 
 */
public class GltData<T> extends GtData {

	private List<T> dataset;

	/**
	 * 构造方法
	 */
	public GltData(String name) {
		super(name);
	}

	public GltData() {
		super("");
	}

	/**
	 * 设置GLT数据名称
	 * 
	 * @param name
	 */
	@Override
	public void setName(String name) {
		// 设置映射变量名称和参数名称key值相同
		addParam("name", name);
	}

	/**
	 * 获取GLTdataset
	 * 
	 * @return
	 */
	public List<T> getDataset() {
		return dataset;
	}

	/**
	 * 设置GLT的数据集合
	 * 
	 * @param dataset
	 */
	public void setDataset(List<T> dataset) {
		this.dataset = dataset;
	}

	/**
	 * 增加数据项
	 * 
	 * @param data
	 */
	public void addData(T data) {
		if (dataset == null) {
			dataset = new ArrayList<T>(3);
		}
		dataset.add(data);
	}

	/**
	 * 增加列表数据项
	 * 
	 * @param dataset
	 */
	public void addData(List<T> dataset) {
		if (this.dataset == null) {
			this.dataset = new ArrayList<T>(3);
		}
		this.dataset.addAll(dataset);
	}
}
