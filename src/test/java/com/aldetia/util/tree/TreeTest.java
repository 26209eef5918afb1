/*
 * Builds trees from a flat list of Node beans with both builders: Tree wraps each bean in a
 * TreeNode, while CompTree links the beans themselves through the property names it is given. Both
 * read id, parent id and sort by property name, treat nodes with an absent parent as roots, fill
 * level and leaf, and report each parent-child link to a callback. The same six nodes must render
 * to the same indented text. A larger random list checks the sort order with nulls first, and the
 * failure when sort values have mixed types.
 */
package com.aldetia.util.tree;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

public class TreeTest {

	/**
	 * The builders reach this bean's properties through names passed as strings, so renaming a
	 * field or accessor silently breaks those strings instead of causing a compile error.
	 */
	public static class Node {
		private Integer id, parentId;
		private String name;
		private Object sort;
		private List<Node> children;
		private int level;
		private boolean leaf;
		Node(Integer id, Integer parentId, String name, Object sort) {
			this.id = id;
			this.parentId = parentId;
			this.name = name;
			this.sort = sort;
		}
		public Integer getId() { return id; }
		public Integer getParentId() { return parentId; }
		public String getName() { return name; }
		public Object getSort() { return sort; }
		public List<Node> getChildren() { return children; }
		public void setChildren(List<Node> children) { this.children = children; }
		public int getLevel() { return level; }
		public void setLevel(int level) { this.level = level; }
		public boolean isLeaf() { return leaf; }
		public void setLeaf(boolean leaf) { this.leaf = leaf; }
	}

	// roots by sort: b, a, f (f's parent is missing); a's children c (null sort first), d; d's child e
	static List<Node> nodes() {
		return Arrays.asList(new Node(1, null, "a", 2), new Node(2, null, "b", 1), new Node(3, 1, "c", null), new Node(4, 1, "d", 5),
				new Node(5, 4, "e", 0), new Node(6, 99, "f", 3));
	}

	/**
	 * Expected rendering: roots start at column zero, and each deeper level is indented two more
	 * spaces and marked with |--.
	 */
	static final String TEXT = "b\na\n  |--c\n  |--d\n    |--e\nf\n";

	@Test
	public void treeOfWrappers() {
		final List<String> links = new ArrayList<>();
		// The callback fires only for nodes that found a parent, so the roots b, a and f add
		// nothing.
		List<TreeNode<Node>> tree = Tree.list2Tree(nodes(), "id", "parentId", "sort", new TreeCallback() {
			public <T> void execute(TreeNode<T> node, TreeNode<T> parent) {
				links.add(parent.getId() + ">" + node.getId());
			}
		});
		assertEquals(Arrays.asList("1>3", "1>4", "4>5"), links);
		assertEquals(TEXT, Tree.getTreeString(tree, "name"));
		// Index 1 is a because b sorts first; a's child at index 1 is d, because c's null sort
		// puts c first.
		TreeNode<Node> d = tree.get(1).getChildren().get(1);
		// Roots are level 1, so d is level 2, and its child e is level 3 and a leaf.
		assertEquals(2, d.getLevel());
		assertFalse(d.isLeaf());
		assertTrue(d.getChildren().get(0).isLeaf());
		assertEquals(3, d.getChildren().get(0).getLevel());
	}

	@Test
	public void treeOfBeans() {
		// Only the id, parent-id and children properties are required; sort, level and leaf are
		// set separately, and the next test leaves level and leaf unset.
		CompTreeParam param = new CompTreeParam("id", "parentId", "children");
		param.setSortProp("sort");
		param.setLevelProp("level");
		param.setLeafProp("leaf");
		final List<String> links = new ArrayList<>();
		param.setCallback(new CompTreeCallback() {
			public <T> void execute(T node, T parent) {
				links.add(((Node) parent).getName() + ">" + ((Node) node).getName());
			}
		});
		List<Node> tree = CompTree.list2Tree(nodes(), param);
		assertEquals(Arrays.asList("a>c", "a>d", "d>e"), links);
		assertEquals(TEXT, CompTree.getTreeString(tree, "name", "children"));
		Node d = tree.get(1).getChildren().get(1);
		assertEquals(2, d.getLevel());
		assertFalse(d.isLeaf());
		assertTrue(d.getChildren().get(0).isLeaf());
	}

	static List<Node> bigList() {
		List<Node> list = new ArrayList<>();
		list.add(new Node(0, null, "root", null));
		// The fixed seed keeps the 300 children and their sort values the same on every run; about
		// a third of the sort values are null.
		Random r = new Random(7);
		for (int i = 1; i <= 300; i++) {
			list.add(new Node(i, 0, "n" + i, r.nextInt(3) == 0 ? null : r.nextInt(50)));
		}
		return list;
	}

	@Test
	public void sortPutsNullsFirstAndFailsOnMixedTypes() {
		CompTreeParam param = new CompTreeParam("id", "parentId", "children");
		param.setSortProp("sort");
		assertSorted(CompTree.list2Tree(bigList(), param).get(0).getChildren());
		List<Node> wrapped = new ArrayList<>();
		// Tree returns wrappers, so the beans are unwrapped to reuse the same order check.
		for (TreeNode<Node> n : Tree.list2Tree(bigList(), "id", "parentId", "sort").get(0).getChildren()) {
			wrapped.add(n.getData());
		}
		assertSorted(wrapped);

		try {
			// The sort values 1 and "x" cannot be compared, and the builder surfaces the
			// ClassCastException as the cause of a RuntimeException.
			Tree.list2Tree(Arrays.asList(new Node(1, null, "a", 1), new Node(2, null, "b", "x")), "id", "parentId", "sort");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof ClassCastException);
		}
	}

	private static void assertSorted(List<Node> nodes) {
		assertEquals(300, nodes.size());
		for (int i = 1; i < nodes.size(); i++) {
			Object a = nodes.get(i - 1).getSort(), b = nodes.get(i).getSort();
			// Passes only when no null follows a non-null value and the integers never decrease,
			// for example null, null, 3, 7.
			assertTrue(a == null || b != null && (Integer) a <= (Integer) b);
		}
	}
}
