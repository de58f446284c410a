/*
 * Keeps, for each page key, a map from form token names to random UUID values, so that a submitted
 * token can be checked against the one issued. addTokenToPageIfAbsent issues a value or returns
 * the stored one, isTokenValid compares a submitted value, and removeOneToken discards one. All
 * three synchronize on the same lock, so concurrent calls on one instance see one consistent map.
 */
package cn.draridex.framework.security;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * <p>Title:ValidSubmitTokens </p>
 * <p>Description: 非安全  简单表单重复提交处理数据存储</p>
 *
 */
public class ValidSubmitTokens implements Serializable {

    private static final long serialVersionUID = -6180191834830895947L;
    // 锁
    private Object lock;
    // 页面对应的每个form表单中 所包含的token
    private Map<String, Map<String, String>> pageTokens = new HashMap<String, Map<String, String>>(); 
    
    public ValidSubmitTokens(){
        // The lock is the instance itself, so outside code that synchronizes on this object
        // contends with these methods.
        lock = this;
    }

    /**
     * <p>方法说明：判断 从页面获取到的transtoken是否有效 </p>
     * @param tokenName
     * @param tokenValue
     * @param page
     * @return
     */
    public boolean isTokenValid(String tokenName, String tokenValue, String page) {
        // An unknown page gives false, and so does a known page without that token name or with a
        // different value.
        synchronized (lock) {
            // 1.验证当前页面是否在 事务处理中，因为在一次事务中可能会返回多个页面，所有在每个token验证前 映射中都需要有当前页面
            if (!pageTokens.containsKey(page)) {
                return false;
            }
            // 2.该页面有在事务处理中，从中获取该页面中的所有transToken
            Map<String, String> tokens = pageTokens.get(page);
            // 3.在该页面事务中是否存在 页面上的当前transToken
            return tokens.containsKey(tokenName) && tokens.get(tokenName).equals(tokenValue);
        }
    }
    
    /**
     * <p>方法说明：生成指定页面中的 唯一tokennName 的token值</p>
     * @param tokenName
     * @param page
     * @return
     */
    public String addTokenToPageIfAbsent(String tokenName, String page){
        synchronized (lock) {
            // 1.页面是否在事务处理中，因为在一次事务中可能会返回多个页面，所有在每个token验证前 映射中都需要有当前页面
            if (!pageTokens.containsKey(page)) {
                // Page maps are created on first request; this class never removes a page entry,
                // even once it is empty.
                pageTokens.put(page, new HashMap<String, String>());
            }
            Map<String, String> tokens = pageTokens.get(page);
            // 2.判断当前form表单是否有token，如果没有，新建
            if (!tokens.containsKey(tokenName)) {
                // Repeated calls with the same name and page return this same value until
                // removeOneToken drops it.
                String uuid = UUID.randomUUID().toString();
                tokens.put(tokenName, uuid);
                return uuid;
            } else {
                return tokens.get(tokenName);
            }
        }
    }

    /**
     * <p>方法说明：移除指定页面中指定token</p>
     * @param tokenName
     * @param page
     */
    public void removeOneToken(String tokenName, String page) {
        synchronized (lock) {
            if(pageTokens.containsKey(page)){
                // Only the token goes; the page entry remains, and an unknown page is a no-op.
                pageTokens.get(page).remove(tokenName);
            }
        }
    }

}
