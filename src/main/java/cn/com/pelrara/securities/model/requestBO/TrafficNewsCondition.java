package cn.com.pelrara.securities.model.requestBO;

/**
 * 查询交通通知公告请求条件业务对象
 * The notices screen lists every notice, so it sends this condition with nothing set.
 */
public class TrafficNewsCondition {
}
