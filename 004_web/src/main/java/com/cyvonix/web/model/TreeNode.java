/*
 * Tree node identified by an id and linked upward by a pid.
 */
package com.cyvonix.web.model;

/**
 * @Description: 树节点接口
 */
public interface TreeNode {

    Long getId();

    Long getPid();

}
