/*
 * Collects every descendant id under one or more parent ids from a flat list of nodes linked by
 * pid, recursing one level at a time.
 */
package com.cyvonix.web.util;

import com.cyvonix.web.model.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 树形结构帮助对象
 */
public abstract class TreeUtils {

	/**
	 * 获取所有子元素的id
	 * @param nodes 参照元素
	 * @param ids ids
	 * @return
	 */
	public static <T extends TreeNode> List<Long> children(List<T> nodes,Collection<Long> ids){
		Set<Long> nodeSet = new LinkedHashSet<Long>();
		for(Long id:ids){
			nodeSet.addAll(children(nodes, id));
		}
		// The set drops ids reached from more than one start id and keeps them in first-seen
		// order.
		return new ArrayList<Long>(nodeSet);
	}
	
	/**
	 * 获取所有子元素的id
	 * @param nodes 参照元素
	 * @param id id
	 * @return
	 */
	public static <T extends TreeNode> List<Long> children(List<T> nodes,Long id){
		Set<Long> nodeSet = new LinkedHashSet<Long>();
		Set<Long> childs = new LinkedHashSet<Long>();
		for(TreeNode node:nodes){
			// Long values are compared with equals because boxed values outside the small cache
			// are distinct objects.
			if(id.equals(node.getPid()))
				childs.add(node.getId());
		}
		if(Assert.notEmpty(childs)){
			nodeSet.addAll(childs);
			// Direct children come first, then their descendants: for nodes 1 (pid 0), 2 (pid 1)
			// and 3 (pid 2), children of 0 gives [1, 2, 3].
			nodeSet.addAll(children(nodes, childs));
		}
		return new ArrayList<Long>(nodeSet);
	}
	
}
