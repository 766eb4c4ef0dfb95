// Stand-in for Minecraft's DamageSource (class_1282): what a hit came from. Only the type of the
// damage hook's parameter (class_1297.method_64397); nothing here deals damage.
package net.minecraft;

public class class_1282 {
}
