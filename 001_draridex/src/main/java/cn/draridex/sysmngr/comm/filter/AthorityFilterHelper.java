/*
 * Static helpers that the filters use to read the logged-in operator from the session and to
 * decide access. A resource is checked by building up to three URL variants and looking up
 * rightId+url keys in the map from ConfUtil.getRight(). The operator's own rights are tried first,
 * then the public rights cached under CACHE_PUBLIC_RIGHT. isNoFilter tests a URI against a
 * '|'-separated pattern list. checkServiceRight gates service calls on configuration and on the
 * operator's Ajax adapter rights.
 */
package cn.draridex.sysmngr.comm.filter;

import cn.draridex.framework.comm.Environment;
import cn.draridex.framework.comm.cache.Cache;
import cn.draridex.framework.comm.cache.CacheItem;
import cn.draridex.framework.comm.cache.PublicRoleRight;
import cn.draridex.framework.comm.iface.IOperator;
import cn.draridex.framework.util.ConfUtil;
import cn.draridex.framework.util.Util;
import cn.draridex.sysmngr.comm.ConVar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AthorityFilterHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(AthorityFilterHelper.class);

    /**
     * Returns null when no one is logged in; isPwdChanged and checkResource dereference the
     * result, so callers test isLogin first, as AthorityFilter does.
     */
    public static IOperator getUserInfo(final HttpServletRequest request) {
        return (IOperator) request.getSession().getAttribute(
                ConVar.LOGIN_SESSION_ID);
    }
    
    public static boolean isLogin(HttpServletRequest request) {
        IOperator user = (IOperator) request.getSession().getAttribute(
                ConVar.LOGIN_SESSION_ID);
        if (user == null) {
            return false;
        }
        return true;
    }

    /**
     * user must be non-null; any PWMODIFIED value other than PWMODIFIED_YES, null included, means
     * not changed.
     */
    public static boolean isPwdChanged(final IOperator user) {
        String isChanged = user.getPWMODIFIED();
        if (ConVar.PWMODIFIED_YES.equals(isChanged)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Under menu-level security, a request without RightID is granted to any operator who holds at
     * least one right, and a request with RightID needs the exact rightId+resource key. Otherwise
     * any URL variant may match. An operator with no rights is refused before public rights are
     * tried, and public rights always use the variant lookup.
     */
    @SuppressWarnings("unchecked")
	public static boolean checkResource(final IOperator user,
			final String resource,final boolean isMenuRight) 
			throws Exception {
		boolean flag = false;
        String RightLevel = Environment.getSecurityLevel();
        
        boolean isMenuLevel = false;
        if(!Util.isEmpty(RightLevel) && RightLevel.equals(Environment.SecurityLevel.MENU.getCode())) {
        	isMenuLevel = true;
        }
        
		Set<String> rightSet = user.getRightSet();
		if (rightSet == null || rightSet.isEmpty()) {
			return false;
		}
		
		// Variants, for example: "/jsp/sys/user_list.jsp" yields itself and "/sys/user.do",
		// because the regex swaps the trailing "_list.jsp" for ".do"; "/sys/user!save.do" yields
		// itself and "/sys/user.do", because the first "!word" is removed.
		List<String> urls = new ArrayList<String>(3);
		urls.add(resource);
		if(resource.lastIndexOf(".jsp")>0) {
			urls.add(resource.replaceFirst("/jsp", "").replaceAll("(_\\w+)*.jsp$", ".do"));
		}
		
		urls.add(resource.replaceFirst("!\\w+", ""));
		
		// Keys join a right id directly to a URL, so right "R1" and "/sys/user.do" look up
		// "R1/sys/user.do"; only the key's presence is tested, not the cached value.
		Map<String, CacheItem<Map<String, String>>> allRight = (Map<String, CacheItem<Map<String, String>>>) ConfUtil
				.getRight();
		boolean hasRight = false;
		
		for (String rightId : rightSet) {
			flag = false;
			
			if(!isMenuLevel) {//方法权限
				for (String urlStr : urls) {
					if (allRight.get(new StringBuilder(rightId).append(urlStr)
							.toString()) != null) {
						flag = true;
						break;
					}
				}
			}else if(!isMenuRight) {//菜单权限
				flag = true;
				
			}else {
				if (allRight.get(new StringBuilder(rightId).append(resource)
						.toString()) != null) {
					flag = true;
				}
			}
		
			if (flag) {
				hasRight = true;
				break;
			}
		}
		
		if(hasRight){
			return true;
		}

		// 判断全局公共权限
		Set<String> pubRightSet = getPubRight();
		hasRight = checkRight(pubRightSet, allRight, urls);

		return hasRight;
	}
    
	/**
	 * Access is granted at the first test that passes: the operator holds menuId itself; menuId is
	 * a public right; any of the operator's own rights maps to a URL variant; any public right
	 * does. An operator with no rights is refused before any of these tests.
	 */
	@SuppressWarnings("unchecked")
	public static boolean checkResource(final IOperator user,
			final String menuId, final String resource) throws Exception {
		
		Set<String> rightSet = user.getRightSet();
		if (rightSet == null || rightSet.isEmpty()) {
			return false;
		}
		
		List<String> urls = new ArrayList<String>(3);
		urls.add(resource);
		if(resource.lastIndexOf(".jsp")>0) {
			urls.add(resource.replaceFirst("/jsp", "").replaceAll("(_\\w+)*.jsp$", ".do"));
		}
		urls.add(resource.replaceFirst("!\\w+", ""));

		boolean hasRight = false;
		Map<String, CacheItem<Map<String, String>>> allRight = (Map<String, CacheItem<Map<String, String>>>) ConfUtil
				.getRight();
		
		hasRight = true;
		if(!rightSet.contains(menuId)){
			hasRight = false;
		}
		
		if(hasRight){
			return true;
		}
		
		// 判断全局公共菜单权限，拥有公共菜单即拥有访问功能的权限
		if(!Util.isEmpty(menuId)){
			hasRight = hasPubRight(menuId);
			if(hasRight){
				return true;
			}
		}
		
		hasRight = checkRight(rightSet,allRight,urls);
		
		if(hasRight) return true;
		
		// 判断全局公共权限
		Set<String> pubRightSet = getPubRight();
		hasRight = checkRight(pubRightSet, allRight, urls);

		return hasRight;
	}

	/**
	 * 验证用户权限
	 */
	private static boolean checkRight(Set<String> rightSet,
			Map<String, CacheItem<Map<String, String>>> allRight, List<String> urls) {
		if(null==rightSet || rightSet.isEmpty()){
			return false;
		}
		boolean hasRight =false;
		for (String rightId : rightSet) {
			hasRight = false;
			for (String urlStr : urls) {
				if (allRight.get(new StringBuilder(rightId).append(urlStr)
						.toString()) != null) {
					hasRight = true;
					break;
				}
			}
			if (hasRight)
				return true;
		}
		return false;
	}
    
    /**
     * Tests the id directly against the keys of the public-right cache; a missing cache means the
     * id is not public.
     */
    @SuppressWarnings("unchecked")
	private static boolean hasPubRight(String rightid) {
		Map<String, PublicRoleRight> publicRightSet = (Map<String, PublicRoleRight>) ConfUtil
				.getCacheData(Cache.CACHE_PUBLIC_RIGHT,
						"public_right_cache");
		if (publicRightSet != null && publicRightSet.containsKey(rightid)) {
			return true;
		}
		return false;
	}

    @SuppressWarnings("unchecked")
    private static Set<String> getPubRight() {
        Map<String, PublicRoleRight> publicRightSet = (Map<String, PublicRoleRight>) ConfUtil
                .getCacheData(Cache.CACHE_PUBLIC_RIGHT,
                        "public_right_cache");
        if (publicRightSet != null) {
            return publicRightSet.keySet();
        }

        return null;
    }

	/**
	 * Removes the first "!" plus word characters, so "/sys/user!save.do" is matched as
	 * "/sys/user.do", then returns true at the first pattern Util.isMatches accepts. A null list
	 * exempts nothing, and because the list is split on "|", no single pattern can contain "|".
	 */
	public static boolean isNoFilter(final String resource, final String noFilter) {
		if (noFilter == null){
			return false;
		}
		
		boolean flag = false;
		String[] noFilters = noFilter.split("\\|");
		String url = resource.replaceFirst("!\\w+", "");
		for( int i=0; i<noFilters.length; i++ ){
			if (Util.isMatches(url, noFilters[i])){
				flag = true;
				break;
			}
		}
		
		return flag;
	}

    /**
     * Each entry is a map with CONFIGTYPE and CONFIGID. type must be non-null, and every entry
     * whose type matches must carry a CONFIGID, since configId is dereferenced without a check.
     */
    @SuppressWarnings("unchecked")
    public static boolean checkAjaxRightByServiceId(IOperator user,
            String serviceId, String type) {
        List ajaxRightList = user.getAjaxAdapterRights();
        if (ajaxRightList == null || ajaxRightList.size() == 0) {
            return false;
        }

        for (int i = 0; i < ajaxRightList.size(); i++) {
            Map right = (Map) ajaxRightList.get(i);
            String configType = (String) right.get("CONFIGTYPE");
            if (type.equals(configType)) {
                String configId = (String) right.get("CONFIGID");
                if (configId.equals(serviceId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 开放了服务权限验证（CHECK_SERVICE2RIGHT）时，同ajaxAdapter：服务须有fw_service2right的ajax配置，
     * CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE所列的除外
     */
    public static boolean checkServiceRight(IOperator user, String serviceId) {
        return !"true".equals(ConfUtil.getParam("CHECK_SERVICE2RIGHT", "false").toLowerCase())
                || Arrays.asList(ConfUtil.getParam("CHECK_SERVICE2RIGHT_SERVICE_NOT_VALIDATE", "").split("\\|")).contains(serviceId)
                || checkAjaxRightByServiceId(user, serviceId, "ajax");
    }
    
    @Test
    public void test(){
    	String dd = "/index.jsp|/jsp/framework/security/loginsb_i.jsp|/framework/security/loginsb.do|.*/config-browser/.*|/index_sso.jsp|/jsp/framework/timeout.jsp|.*/UnsafeUpload\\.do|/ggfw/web/.*";
    	System.out.println(isNoFilter("/UnsafeUpload.do", dd));
    }
}
