// Stand-in for the Facebook login SDK: the answer of a Graph request; the app reads only the JSON
// handed beside it.
package com.facebook;

public class GraphResponse {
}
