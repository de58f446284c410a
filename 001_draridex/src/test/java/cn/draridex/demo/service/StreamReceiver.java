package cn.draridex.demo.service;

import cn.draridex.framework.comm.iface.IDTO;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Service;

/** A service that an upload as streams calls once per file; it keeps "name=content" of each. */
@Service("streamReceiver")
public class StreamReceiver {

	public static final List<String> RECEIVED = new ArrayList<String>();

	public void receive(IDTO dto) throws IOException {
		RECEIVED.add(dto.getValue("_FileName") + "=" + IOUtils.toString((InputStream) dto.getValue("FileStream"), "UTF-8"));
	}
}
