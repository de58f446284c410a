package cn.draridex.demo.service;

import cn.draridex.framework.comm.transcation.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/** A service whose method reads the ds1 database through the routing data source. */
@Service("ds1Service")
public class Ds1Service {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@DataSource(name = DataSource.DS1)
	public String readName(String id) {
		return jdbcTemplate.queryForObject("select NAME from DS_T where ID = ?", String.class, id);
	}
}
