package com.dalranix.min;

/**
 * Element type of GERenderer's press pool. Nothing reads a member of it, so it has none.
 */
public class GEPress
{
}
