package cn.draridex.demo.service;

import cn.draridex.framework.comm.iface.IDTO;

import org.springframework.stereotype.Service;

/** A service an ajaxAdapter.do request names by serviceId. */
@Service("personService")
public class PersonService {

	public String greet(IDTO dto) {
		return dto.getValue("prefix") + "," + dto.getValue("name");
	}
}
