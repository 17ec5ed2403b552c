package com.fennelin.consumerconnect.ssgcapp.complaints

import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Starts the app with Sara logged in, on the home screen, the permissions it asks for allowed. */
fun AppHost.startAsSara() {
    signIn("sara@example.com")
    launchAllowing()
}

/** A tiny one-colour PNG under target/, the photo the camera or the picker hands back. */
fun tinyPng(name: String): File = File("target/$name.png").also {
    ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0xC06020) }, "png", it)
}
