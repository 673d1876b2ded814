/*
 * Empty abstract class with only a public no-argument constructor and no other members.
 */
package eu.melrito.activity;

public abstract class HomeActivity$$ExternalSyntheticApiModelOutline0
{

    public HomeActivity$$ExternalSyntheticApiModelOutline0()
    {
    }
}
