/*
 * Deserializes untyped JSON through Jackson's UntypedObjectDeserializer, turning arrays into
 * Object[] rather than the parent's List; every other token is passed to the parent unchanged.
 */
package cn.draridex.framework.service.json;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.deser.UntypedObjectDeserializer;

/**
 * 将JSON数组反序列化为Object[]，其余类型按默认方式处理
 */
public class CommDeserializer extends UntypedObjectDeserializer {
	@SuppressWarnings("unchecked")
	@Override
	public Object deserialize(JsonParser jp, DeserializationContext ctxt)
	throws IOException, JsonProcessingException {
		switch (jp.getCurrentToken()) {
		    case START_ARRAY:
	            List<Object> result = (List<Object>)super.deserialize(jp, ctxt);
	            // The parent builds a List, which is converted here to Object[], e.g. [1,"a"]
	            // becomes a two-element array; a null result is returned as is.
	            return (result!=null)?result.toArray():result;
	        default:
	            return super.deserialize(jp, ctxt);
		}
	}
}
