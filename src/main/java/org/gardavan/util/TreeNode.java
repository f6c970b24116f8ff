/*
 * Contract for a node in an ordered tree: each node has a title, a reference, a parent link, and
 * children reached by position or iterated in order.
 */
package org.gardavan.util;

import java.util.Iterator;

public interface TreeNode {

    String getTitle();

    String getReference();

    boolean isLeaf();

    int childCount();

    boolean addChild(TreeNode node);

    boolean removeChild(TreeNode node);

    Iterator<TreeNode> children();

    boolean addChild(int position, TreeNode node);

    TreeNode getChild(int position);

    TreeNode getParent();

    void setParent(TreeNode node);

    int indexOf(TreeNode child);
}
