// Stand-in for the breadcrumb library's drop-down listener: told when an element is chosen from an item's menu.
package nu.bibi.breadcrumb;

public interface IMenuSelectionListener {

	void menuSelect(MenuSelectionEvent event);
}
