/*
 * Request object for a traffic-news query; it reuses the accident query's paging and sorting types
 * and pairs them with its own condition, all held as plain references.
 */
package cn.com.pelrara.securities.model.requestBO;

/**
 * Description:交通动态对象
 */
public class TrafficNewsQueryBO {

	/**
	 * Setters keep the reference they are given, so changing a part after setting it also changes
	 * this request.
	 */
	private  TrafficNewsCondition trafficNewsCondition;
	private  AccidentQueryPaging trafficNewsPaging;
	
	private  AccidentQuerySorting trafficNewsSorting;

	public AccidentQueryPaging getTrafficNewsPaging() {
		return trafficNewsPaging;
	}

	public AccidentQuerySorting getTrafficNewsSorting() {
		return trafficNewsSorting;
	}

	public TrafficNewsCondition getTrafficNewsCondition() {
		return trafficNewsCondition;
	}

	public void setTrafficNewsCondition(TrafficNewsCondition trafficNewsCondition) {
		this.trafficNewsCondition = trafficNewsCondition;
	}

	public void setTrafficNewsPaging(AccidentQueryPaging trafficNewsPaging) {
		this.trafficNewsPaging = trafficNewsPaging;
	}

	public void setTrafficNewsSorting(AccidentQuerySorting trafficNewsSorting) {
		this.trafficNewsSorting = trafficNewsSorting;
	}
	
}
