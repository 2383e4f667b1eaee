package de.dalrodex.library.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

/**
 * Zipper2 is not shown, so these overloads only forward this LiveData and the others to it in
 * argument order.
 */
fun <A, B> LiveData<A>.zip(b: LiveData<B>) = Zipper2.zip(this, b)

fun <A, B, C> LiveData<A>.zip(b: LiveData<B>, c: LiveData<C>) = Zipper2.zip(this, b, c)

fun <A, B, C, D> LiveData<A>.zip(b: LiveData<B>, c: LiveData<C>, d: LiveData<D>) = Zipper2.zip(this, b, c, d)


//Used when we need to use .map() lambda input is different from output
//Convert kotlin lambda to Arch component lambda
fun <A, B> LiveData<A>.map(function: (A) -> (B)) = Transformations.map(this, function)

/**
 * Transformations.switchMap follows only the LiveData returned for the latest source value, and
 * observes none when the lambda returns null.
 */
fun <A, B> LiveData<A>.switchMap(function: (A?) -> (LiveData<B>?)) = Transformations.switchMap(this, function)

@JvmName("zipOf")
fun <A, B> zip(a: LiveData<A>, b: LiveData<B>) = Zipper2.zip(a, b)

@JvmName("zipOf")
fun <A, B, C> zip(a: LiveData<A>, b: LiveData<B>, c: LiveData<C>) = Zipper2.zip(a, b, c)

@JvmName("mapOf")
fun <A, B> map(source: LiveData<A>, function: (A) -> (B)) = source.map(function)
