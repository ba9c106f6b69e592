// Stand-in for an outside OBJ-loader class that no package registry serves. It is named only as
// the return type of IWallpaper.getModelTest(), and it has no members because nothing calls any.
package com.example.objLoader;

public class TDModel {
}
