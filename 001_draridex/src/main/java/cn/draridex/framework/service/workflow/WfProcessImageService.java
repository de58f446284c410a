/*
 * Reads one process instance and one work item by id for the flow-chart tag through the injected
 * JdbcTemplate. Both return the first matching row or null.
 */
package cn.draridex.framework.service.workflow;

import cn.draridex.framework.dao.workflow.WfProcessInstance;
import cn.draridex.framework.dao.workflow.WfWorkItem;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 流程图标签的数据：流程实例及当前工作项
 */
@Service("wfProcessImageService")
public class WfProcessImageService {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * 按ID取流程实例，不存在时为null
	 */
	public WfProcessInstance getWfProcessInstanceById(String processInstanceId) {
		// Only PROCESS_DEF_ID and STATUS are selected. BeanPropertyRowMapper fills the matching
		// properties, mapping underscored column names to camel case, and every other field keeps
		// its default.
		List<WfProcessInstance> list = jdbcTemplate.query("select PROCESS_DEF_ID, STATUS from WF_PROCESS_INSTANCE where ID = ?",
				new BeanPropertyRowMapper<WfProcessInstance>(WfProcessInstance.class), processInstanceId);
		// Unlike queryForObject, query returns an empty list when no row matches, which gives null
		// here; rows after the first are ignored.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 按ID取工作项，不存在时为null
	 */
	public WfWorkItem getWorkItem(Long workItemId) {
		// Only ACTION_DEF_NAME is filled on the returned work item.
		List<WfWorkItem> list = jdbcTemplate.query("select ACTION_DEF_NAME from WF_WORK_ITEM where ID = ?",
				new BeanPropertyRowMapper<WfWorkItem>(WfWorkItem.class), workItemId);
		return list.isEmpty() ? null : list.get(0);
	}
}
