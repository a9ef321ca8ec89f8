package qualerix.entities.widget;

/**
 * The package a card comes from, held by RKWidget's from field.
 */
public class RKWidgetPackageInfo {
}
