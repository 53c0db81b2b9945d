/*
 * Declares PunishmentTypes, a public class with no fields, constructors or methods.
 */
package net.lorrovan.commons.punishment;

public class PunishmentTypes {
}
