package nd.huayu.leaf.db.impl;

import nd.huayu.leaf.dao.express.Pager;
import nd.huayu.leaf.dao.express.Params;

class MySQLDialect {
	/**
	 * 分页化
	 * @param sql SQL
	 * @param params 参数
	 * @param pager 分页器
	 */
	static Params page(StringBuilder sql, Params params, Pager pager) {
		if(pager == null) return params;
		// The offset is index * size, so index is zero-based: index 2 with size 20 gives LIMIT 40,
		// 20.
		sql.append(" LIMIT ?, ?");
		if(params == null || params.size() == 0) {
			Params p = Params.set(pager.index() * pager.size());
			p.add(pager.size());
			return p;
		} else {
			// The two values go into a copy, so the caller can use its Params again.
			Object[] vs = params.toArray();
			Params p = Params.set(vs[0]);
			for(int i = 1; i < vs.length; i++) p.add(vs[i]);
			p.add(pager.index() * pager.size());
			p.add(pager.size());
			return p;
		}
	}
}
